/*
 * Named region option for a picker, which shows the name as the row text.
 */
package com.prirara.shop.entity.address

import com.contrarywind.interfaces.IPickerViewData

data class LocalBean(
    var id: Int = 0,
    var name: String = ""
) : IPickerViewData {
    override fun getPickerViewText(): String {
        return name;
    }
}
