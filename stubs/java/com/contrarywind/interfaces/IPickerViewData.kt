// Stand-in for the wheel-view library's item interface (com.contrarywind.interfaces.IPickerViewData):
// an item that tells the options picker which text to show for it.
package com.contrarywind.interfaces

interface IPickerViewData {
    fun getPickerViewText(): String
}
