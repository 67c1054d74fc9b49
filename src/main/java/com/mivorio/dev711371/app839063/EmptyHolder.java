/*
 * Defines a final class with no fields or methods of its own.
 */
package com.mivorio.dev711371.app839063;

public final class EmptyHolder {
}
