// Stand-in for a renamed third-party internal (a model holding one value), which cannot be had here: its library is not on the class path.
package settings

class SettingsModel(val value: Any?)
