package app.db

/** An entity database: its file name in the app's database dir, its version and its entity classes. */
class DbConfig(val name: String, val version: Int, vararg val entities: Class<*>)
