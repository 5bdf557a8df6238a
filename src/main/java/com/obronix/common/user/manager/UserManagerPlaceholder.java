/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.obronix.common.user.manager;

class UserManagerPlaceholder {
}
