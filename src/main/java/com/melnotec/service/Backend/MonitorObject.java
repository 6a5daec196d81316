/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.melnotec.service.Backend;

class MonitorObject{
}
