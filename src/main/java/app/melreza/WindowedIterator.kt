package app.melreza

/**
 * [iterator]의 항목을 [step]마다 시작하는 [size] 크기의 창으로 묶는다.
 * 끝에 남은 짧은 창도 내보낸다.
 */
class WindowedIterator<T>(val size: Int, val step: Int, val iterator: Iterator<T>) {
  fun windows(): Sequence<List<T>> = sequence {
    // 첫 버퍼 용량의 상한
    val initialCapacity = 1024
    val gap = step - size
    if (gap >= 0) {
      var current = ArrayList<T>(size.coerceAtMost(initialCapacity))
      var skipCount = 0
      while (iterator.hasNext()) {
        val item = iterator.next()
        if (skipCount > 0) {
          skipCount--
          continue
        }
        current.add(item)
        if (current.size == size) {
          yield(current)
          current = ArrayList(size)
          // With size 2 and step 3, items 1..6 give [1,2] then [4,5], skipping 3.
          skipCount = gap
        }
      }
      if (current.isNotEmpty()) yield(current)
    } else {
      // 창이 겹치므로 다음 창에 들어갈 항목을 큐에 남겨 둔다.
      val oldItemsQueue = ArrayDeque<T>()
      for (item in iterator) {
        oldItemsQueue.addLast(item)

        if (oldItemsQueue.size == size) {
          yield(ArrayList(oldItemsQueue))
          // Keeps size−step items to start the next window: size 3, step 1 over 1..4 gives
          // [1,2,3],[2,3,4].
          repeat(step) { oldItemsQueue.removeFirst() }
        }
      }

      // The tail then yields shorter windows, [3,4] and [4].
      while (oldItemsQueue.size > step) {
        yield(ArrayList(oldItemsQueue))
        repeat(step) { oldItemsQueue.removeFirst() }
      }

      if (oldItemsQueue.isNotEmpty()) {
        yield(ArrayList(oldItemsQueue))
      }
    }
  } // sequence end
}
