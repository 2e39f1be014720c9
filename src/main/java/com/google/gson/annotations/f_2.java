/*
 * Empty package-private interface that carries only the W1.b_2 annotation.
 */
package com.google.gson.annotations;

@W1.b_2
interface f_2 {
}
