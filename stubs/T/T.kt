// Stand-in for DivKit's function provider, which cannot be had here: renamed DivKit internal.
package T

class m_2
