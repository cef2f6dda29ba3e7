/*
 * Address record that can be passed between Android components as a Parcelable. The Parcel
 * constructor must read the fields in the same order writeToParcel writes them, because a Parcel
 * stores no field names. CREATOR is how the platform rebuilds items.
 */
package com.prirara.shop.entity.address

import android.os.Parcel
import android.os.Parcelable

data class AddressItem(
    var id: Int = 0,
    var consignee: String = "",
    var areaName: String = "",//完整的地址 名称
    var address: String = "",//详细地址
    var phone: String = "",
    var zipCode: String? = String(),
    var isDefault: Boolean = false,
    var labelId: Int? = 0,
    var labelName: String? = String(),
    var areaId: String = "",//地址ID
) : Parcelable {
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        1 == source.readInt(),
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readString(),
        source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeString(consignee)
        writeString(areaName)
        writeString(address)
        writeString(phone)
        writeString(zipCode)
        // The Boolean is stored as 1 or 0, and the reader treats only 1 as true.
        writeInt((if (isDefault) 1 else 0))
        writeValue(labelId)
        writeString(labelName)
        writeString(areaId)
    }

    override fun describeContents() = 0

    companion object {
        /**
         * Makes CREATOR a static Java field, which is where Parcelable unmarshalling looks for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<AddressItem> = object : Parcelable.Creator<AddressItem> {
            override fun createFromParcel(source: Parcel): AddressItem = AddressItem(source)
            override fun newArray(size: Int): Array<AddressItem?> = arrayOfNulls(size)
        }
    }
}
