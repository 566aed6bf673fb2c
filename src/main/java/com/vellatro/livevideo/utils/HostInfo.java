/*
 * Holds a device's brand, model and product strings and prints them as key=value pairs.
 */
package com.vellatro.livevideo.utils;

class HostInfo {
    String brand;
    String model;
    String product;

    @Override
    public String toString() {
        return String.format("brand=%s model=%s product=%s", brand, model, product);
    }
}
