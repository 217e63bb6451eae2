/*
 * Declares an empty model type with no fields, constructors or methods.
 */
package com.obnelia.yuerdashi.model;

public class RetPassword {
}
