package io.moj.mobile.module.utility.android.common

/**
 * Euclid's algorithm by remainder; gcd(0, 0) is 0. Example: gcd(12, 18) is 6.
 */
fun gcd(x: Int, y: Int): Int {
    var a = x
    var b = y

    while (true) {
        // gcd(a, 0) is a; also keeps the remainder below from dividing by zero
        if (b == 0) return a

        if (a >= b) {
            a %= b

            if (a == 0) return b
        }

        // swap a and b
        b += a

        a = b - a

        b -= a
    }
}

fun Iterable<Int>.gcd(): Int {
    // 0 is the identity for gcd, so an empty list gives 0.
    var result = 0
    for (n in this)
        result = gcd(result, n)
    return result
}

fun Iterable<Int>.lcm(): Int {
    // Starts at 1, so an empty list gives 1. Dividing before multiplying keeps the running value
    // small: [4, 6] gives 4, then 4 * (6 / 2) = 12. Results beyond Int range wrap silently.
    var result = 1
    for (n in this)
        result *= n / gcd(result, n)
    return result
}
