// Stand-in for DivKit's stored value provider, which cannot be had here: renamed DivKit internal.
package J1

class c_2
