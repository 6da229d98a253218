/*
 * Holds two public strings, first and second, with no methods or checks.
 */
package com.selvevik.os11.mutitheme.free.model;

public class NamePair {

    public String first;
    public String second;

}
