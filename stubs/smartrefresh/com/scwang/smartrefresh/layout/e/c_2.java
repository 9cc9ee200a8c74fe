// Stand-in for the SmartRefreshLayout library (not served): the refresh listener, short name.
package com.scwang.smartrefresh.layout.e;

import com.scwang.smartrefresh.layout.a.h;

public interface c_2 {
    void onRefresh(h refreshLayout);
}
