/*
 * Carries one selection flag that can be written into and rebuilt from an Android Parcel. The
 * class is open so subclasses can extend it. The flag is stored as one int: 1 for true, 0 for
 * false.
 */
package com.dratetix.base.entity

import android.os.Parcel
import android.os.Parcelable

open class BaseSelectBean : Parcelable {
    var isSelect: Boolean = false

    constructor(
        isSelect: Boolean = false
    ) {
        this.isSelect = isSelect
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (isSelect) 1 else 0)
    }

    override fun describeContents(): Int = 0

    /**
     * Reads back the int written by writeToParcel; any value other than 1 gives false.
     */
    constructor(source: Parcel) : this(
        1 == source.readInt()
    )

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BaseSelectBean> =
            object : Parcelable.Creator<BaseSelectBean> {
                override fun createFromParcel(source: Parcel): BaseSelectBean =
                    BaseSelectBean(source)

                override fun newArray(size: Int): Array<BaseSelectBean?> = arrayOfNulls(size)
            }
    }
}
