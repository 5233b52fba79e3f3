// Stand-in for renamed DivKit component holders, which cannot be had here: DivKit is not on the class path.
package components

import sqlwrap.DatabaseAccessor

class Component(val instance: Any?)

class DatabaseComponent(val accessor: DatabaseAccessor)
