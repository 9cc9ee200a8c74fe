// Stand-in for the SmartRefreshLayout library (not served): the load-more listener, short name.
package com.scwang.smartrefresh.layout.e;

import com.scwang.smartrefresh.layout.a.h;

public interface a_2 {
    void onLoadmore(h refreshLayout);
}
