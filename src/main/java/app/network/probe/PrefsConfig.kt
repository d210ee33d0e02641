package app.network.probe

import android.content.Context

/** What PrefsLoader needs: the context whose preferences it opens and the app id suffix of their name. */
data class PrefsConfig(val context: Context, val appIdSuffix: String)
