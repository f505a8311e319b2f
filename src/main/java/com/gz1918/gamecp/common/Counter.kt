/*
 * A mutable integer holder that starts at zero and can be shared by reference.
 */
package com.gz1918.gamecp.common

class Counter {
    var number = 0
}
