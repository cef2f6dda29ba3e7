/*
 * Describes an image by its path plus local-file and deletable flags. It is Parcelable: it writes
 * the path, then each flag as an int, and reads them back in the same order.
 */
package com.dratetix.base.entity

import android.os.Parcel
import android.os.Parcelable

data class ImgBeen(
    var path: String = "",//图片路径
    var isLocal: Boolean = false, //是否本地文件
    var canDelete: Boolean = false
):Parcelable {

    /**
     * The read order must match writeToParcel; the !! throws if the parcel holds a null string.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        1 == source.readInt(),
        1 == source.readInt()
    )

    override fun writeToParcel(parcel: Parcel,flags:Int) = with(parcel) {
        writeString(path)
        writeInt((if (isLocal) 1 else 0))
        writeInt((if (canDelete) 1 else 0))
    }

    override fun describeContents() = 0


    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ImgBeen> {
            override fun createFromParcel(parcel: Parcel) = ImgBeen(parcel)

            override fun newArray(size: Int) = arrayOfNulls<ImgBeen>(size)
        }
    }
}
