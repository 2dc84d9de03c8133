package bindings

import databinding.TravellerRowBinding

/**
 * Sets traveller row with an icon and the corresponding text for the traveller count row
 *
 * @param iconRes The drawable for the row
 * @param persons The text to be shown on the traveller count row
 */
fun TravellerRowBinding.setPersonsRow(iconRes: Int, persons: String) {
    // iconRes goes straight to setImageResource, so it must be a drawable id; the text is shown as
    // given.
    this.personsIcon.setImageResource(iconRes)
    this.personsText.text = persons
}

/**
 * Sets traveller row with an icon and the corresponding text for the label selection row
 *
 * @param iconRes The drawable for the row
 * @param label The text to be shown on the lable selection row
 */
fun TravellerRowBinding.setLabelRow(iconRes: Int, label: String) {
    // Same contract as setPersonsRow, but it targets the label icon and text.
    this.labelIcon.setImageResource(iconRes)
    this.labelText.text = label
}
