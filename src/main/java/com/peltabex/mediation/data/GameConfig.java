/*
 * Declares an empty public class with no fields or methods.
 */
package com.peltabex.mediation.data;

public class GameConfig {
}
