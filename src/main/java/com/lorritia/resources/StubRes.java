/*
 * Final class with no members; it holds no constants.
 */
package com.lorritia.resources;

public final class StubRes {
}
