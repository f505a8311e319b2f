/*
 * Gives OrdersFragment access to the view model each subclass supplies.
 */
package com.gz1918.gamecp.order

interface OrdersInterface {
    var viewModel: OrderViewModel
}
