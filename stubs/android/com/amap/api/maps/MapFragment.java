// Stand-in for the AMap map SDK: an empty map fragment.
package com.amap.api.maps;

import android.app.Fragment;

public class MapFragment extends Fragment {
}
