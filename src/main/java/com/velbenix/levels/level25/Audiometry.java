/*
 * Declares an empty public class with no fields or methods.
 */
package com.velbenix.levels.level25;

public class Audiometry {
}
