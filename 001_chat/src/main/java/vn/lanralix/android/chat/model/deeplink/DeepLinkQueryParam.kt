/*
 * Holds one query name and value pair, made Parcelable by @Parcelize so it can travel in an Intent
 * or Bundle.
 */
package vn.lanralix.android.chat.model.deeplink

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
internal data class DeepLinkQueryParam(
    val queryName: String,
    val queryValue: String,
) : Parcelable
