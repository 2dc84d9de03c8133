/*
 * Checks on the IO dispatcher whether the images of TripAdvisor filters are reachable, adding one
 * Boolean per image of each TripAdvisor filter and one false for any other filter, in input order.
 * Each image URL gets a HEAD request, and only a 200 status counts as reachable.
 */
package booking.filters

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.HttpURLConnection
import java.net.URL
import model.Filter

class CheckTripAdvisorImageUrls {
    suspend fun check(listFilter: List<Filter>): List<Boolean> {
        return withContext(Dispatchers.IO) {
            val listResult = ArrayList<Boolean>()
        for (filter in listFilter) {
                // Result entries don't map one-to-one to filters: a TripAdvisor filter with three
                // images adds three entries, and one with no images adds none.
                if(filter is Filter.TripAdvisorFilter) {
                    for (image in filter.images) {
                        // Images without a path are treated as valid.
                        if (image.path == null) {
                            listResult.add(true)
                            continue
                        }
                        try {
                            val connection =
                                URL(image.url).openConnection() as HttpURLConnection
                            with(connection) {
                                requestMethod = "HEAD"
                                // One-second connect and read timeouts limit how long each
                                // blocking check can stall; a timeout throws and is recorded as
                                // false.
                                connectTimeout = 1000
                                readTimeout = 1000
                            }
                            val res = connection.responseCode
                            connection.disconnect()
                            listResult.add(res == 200)
                        } catch (e: Exception) {
                            listResult.add(false)
                        }
                    }
                } else {
                    listResult.add(false)
                }
            }
            listResult
        }
    }
}
