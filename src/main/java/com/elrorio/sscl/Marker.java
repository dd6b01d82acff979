/*
 * Package-private class with no fields or behaviour of its own; an instance holds only its
 * identity.
 */
package com.elrorio.sscl;

class Marker {
   Marker() {
   }
}
