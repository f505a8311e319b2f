/*
 * Reuses the OrdersFragment list, supplying the apply-orders view model and log tag.
 */
package com.gz1918.gamecp.order

class ApplyOrdersFragment: OrdersFragment() {

    override var TAG = "ApplyOrdersFragment"

    override var viewModel = OrderViewModel.applyOrdersViewModel()

}
