/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.fenlenia.lsplat.iot;

class IotHttpRequest {
}
