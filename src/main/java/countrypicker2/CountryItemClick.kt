/*
 * Click event holding an item position, passed unchanged to ItemClick's constructor.
 */
package countrypicker2

import com.norvino.smartboxbeneficiary.views.base.newViewHolder.ClickAction as ItemClick

class CountryItemClick(position: Int) : ItemClick(position)
