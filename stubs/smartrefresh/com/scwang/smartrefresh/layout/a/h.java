// Stand-in for the SmartRefreshLayout library (not served): the refresh layout under its short
// name, as the short-named listeners receive it.
package com.scwang.smartrefresh.layout.a;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface h extends RefreshLayout {
}
