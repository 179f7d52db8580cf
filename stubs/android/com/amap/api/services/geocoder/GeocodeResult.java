// Stand-in for the AMap search SDK: a geocoding answer (never produced).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
