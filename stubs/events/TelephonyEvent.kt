// Stand-in for the cyleren SDK core, which is not served: one phone state change.
package events

class TelephonyEvent(val kind: String, val value: String)
