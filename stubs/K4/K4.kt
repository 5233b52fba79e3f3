// Stand-in for DivKit's variable declaration, which cannot be had here: renamed DivKit internal.
package K4

class p_2
