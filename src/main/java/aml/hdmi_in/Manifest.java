/*
 * Declares an empty final class with no members or behaviour.
 */
package aml.hdmi_in;

public final class Manifest {
}
