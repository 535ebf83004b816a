// Stand-in for the cyleren SDK core, which is not served: string joining ("null" for a null part).
package text

object StringUtil {
    @JvmStatic fun concat(first: String?, second: String?) = first + second
}
