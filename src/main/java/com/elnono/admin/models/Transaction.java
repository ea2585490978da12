/*
 * Declares an empty model type with no fields or methods.
 */
package com.elnono.admin.models;

public class Transaction {
}
