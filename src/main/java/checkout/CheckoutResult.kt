package checkout

import model.Product

/** A purchase started: the products that go to the checkout. */
data class CheckoutResult(val products: List<Product>)
