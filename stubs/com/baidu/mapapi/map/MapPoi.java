// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapPoi (not available): a point of interest
// on the map; the stand-in map has none, so onMapPoiClick is never called.
package com.baidu.mapapi.map;

public class MapPoi {
}
