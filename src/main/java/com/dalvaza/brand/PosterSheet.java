/*
 * Adds nothing to BrandInfo; it only gives the poster sheet its own type.
 */
package com.dalvaza.brand;

public class PosterSheet extends BrandInfo {
}
