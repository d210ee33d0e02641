package app.db

/** The name and version of one entity database and the entity classes it holds, one table each. */
class DbConfig(val name: String, val version: Int, vararg val entities: Class<*>)
