package tx

/** What the product list opens with: its title and the filters of its products. */
data class ProductListConfig(val name: String?, val filters: ProductFilters)

/** Filter key to any of its values. */
data class ProductFilters(val baseFilters: Map<String, List<String>>)
