/*
 * Order list whose data comes from OrderViewModel.receiveOrdersViewModel().
 */
package com.gz1918.gamecp.order

class ReceiveOrdersFragment : OrdersFragment() {
    override var TAG: String = "ReceiveOrdersFragment"
    override var viewModel: OrderViewModel = OrderViewModel.receiveOrdersViewModel()
}
