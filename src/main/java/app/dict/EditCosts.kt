package app.dict

/**
 * QWERTY 자판의 이웃 키 표와 글자 대체 비용.
 */
object EditCosts {
  // QWERTY 자판의 행
  private val rows: List<String> = listOf("qwertyuiop", "asdfghjkl", "zxcvbnm")

  // 각 글자에 대해 위아래 행과 좌우 열로 맞닿은 글자들 (자기 자신은 빼고)
  @JvmField val neighbors: Map<Char, Set<Char>> = buildMap {
    for ((row, line) in rows.withIndex()) {
      for ((col, ch) in line.withIndex()) {
        val adjacent = mutableSetOf<Char>()
        for (r in (row - 1)..(row + 1)) {
          for (c in (col - 1)..(col + 1)) {
            // Positions off the keyboard yield null and are skipped, so 'p' gets no neighbour
            // below because the middle row has only nine letters.
            val near = rows.getOrNull(r)?.getOrNull(c) ?: continue
            if (near != ch) adjacent.add(near)
          }
        }
        put(ch, adjacent)
      }
    }
  }

  /** 대체 비용. 아포스트로피는 0.2, [typed]가 [intended]와 같으면 0.42, 그 밖에는 1.0. */
  @JvmStatic fun substitutionCost(intended: Char, typed: Char?): Double = when {
    // Checked first, so an apostrophe costs 0.2 even when typed matches.
    intended == '\''
    -> 0.2
    typed != null && typed == intended -> 0.42
    else -> 1.0
  }
}
