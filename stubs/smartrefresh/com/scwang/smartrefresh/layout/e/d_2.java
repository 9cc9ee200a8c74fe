// Stand-in for the SmartRefreshLayout library (not served): refresh and load-more in one listener.
package com.scwang.smartrefresh.layout.e;

public interface d_2 extends a_2, c_2 {
}
