package com.talderex.craft.core;

/**
 * Text label type; the game only declares fields of it.
 */
public class VLabel {
}
