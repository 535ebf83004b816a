/*
 * Compares two InetAddress values only by whether each is an Inet4Address; the flags go to
 * compareValues in swapped order, second argument first. Other argument types throw
 * ClassCastException.
 */
package com.garlano.mytunerlib.database;

import androidx.appcompat.R$color;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.Comparator;

public final class InetV4Comparator implements Comparator {
    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        return R$color.compareValues(Boolean.valueOf(((InetAddress) obj2) instanceof Inet4Address), Boolean.valueOf(((InetAddress) obj) instanceof Inet4Address));
    }
}
