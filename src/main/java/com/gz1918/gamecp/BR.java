package com.gz1918.gamecp;

/** What the data-binding compiler generates; the numbers are the ones the *BindingImpl classes use. */
public class BR {
    public static final int _all = 0;
    public static final int orderMsg = 1;
    public static final int viewModel = 2;
    public static final int info = 3;
    public static final int order = 4;
}
