/*
 * Passes each vouchers-and-pending pair from source through the view model's mapVouchers and keeps
 * the pending flag unchanged.
 */
package io

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import vouchers.Voucher

internal class MappedVouchersFlow(
    private val source: Flow<Pair<List<Voucher>, Boolean>>,
    private val viewModel: VouchersListViewModel,
) : Flow<Pair<List<Voucher>, Boolean>> {
    override suspend fun collect(collector: FlowCollector<Pair<List<Voucher>, Boolean>>) {
        // Each call to collect starts its own collection of source.
        source.collect { (vouchers, isPending) ->
            collector.emit(viewModel.mapVouchers(vouchers) to isPending)
        }
    }
}
