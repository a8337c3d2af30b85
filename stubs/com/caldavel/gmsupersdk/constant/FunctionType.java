// Stand-in for the GM store SDK (not rebuilt): the store kinds it opens.
package com.caldavel.gmsupersdk.constant;

public enum FunctionType {
    GMStore, ResourcesStore, SuperDiscount
}
