package com.zenrofen.carrental.model;

/**
 * A recommended car type; CarInfo holds its name and photo.
 */
public class CartypeDTO extends CarInfo {
}
