package countrypicker2

import adapter.ItemClick

/**
 * Carries only the clicked row's position, with no country data.
 */
class CountryItemClick(position: Int) : ItemClick(position)
