/*
 * Keeps a local SQLite cache, through the xUtils DbManager, of categories, drawings tagged with a
 * cache type, the user's chosen category ids and a user record. Each public operation starts a new
 * background thread and returns at once, so callers learn results only through callbacks, which
 * run on that worker thread. Separate calls get separate threads with no ordering between them, so
 * dependent steps must be chained through callbacks, as ResetMyCategories does.
 */
package com.talrara.drawing.db

import com.talrara.drawing.classes.HqCategory
import com.talrara.drawing.classes.HqDrawing
import com.talrara.drawing.classes.HqMyCategory
import com.talrara.drawing.classes.HqUser

import java.util.ArrayList

import kotlin.concurrent.thread

import org.xutils.DbManager
import org.xutils.db.converter.ColumnConverterFactory
import org.xutils.db.sqlite.WhereBuilder
import org.xutils.x

class HqDrawingDbManager private constructor() {

  companion object {

    private var Instance: HqDrawingDbManager? = null

    private fun setInstance(theInstance: HqDrawingDbManager) {

      Instance = theInstance

    }

    /**
     * Must run before getInstance returns non-null; a second call replaces the stored instance and
     * opens the database again.
     */
    fun Init() {

      setInstance(HqDrawingDbManager())

    }

    fun getInstance(): HqDrawingDbManager? {

      return Instance

    }

    @get:JvmName("instanceProp") val instance: HqDrawingDbManager? get() = Instance

  }

  // Write-ahead logging is switched on each time the database is opened
  private val FDaoConfig: DbManager.DaoConfig = DbManager.DaoConfig()
      .setDbName("heiqa.drawing.db")
      .setDbVersion(2)
      .setDbOpenListener(object: DbManager.DbOpenListener {

        override fun onDbOpened(db: DbManager) {

          db.database.enableWriteAheadLogging()

        }

      })

  private var FDbManager: DbManager? = null

  init {

    // Init stores the same object again right after construction, so the instance is set even when
    // the constructor is reached some other way.
    setInstance(this)

    FDbManager = x.getDb(FDaoConfig)

    // Registration is process-wide, so every new instance registers the ArrayList converter again.
    ColumnConverterFactory.registerColumnConverter(ArrayList::class.java, HqFileInfoColumConverter())

  }

  fun ClearCategories(callback: (() -> Unit)?) {

    thread {

      try {
        // The exception is dropped and the callback runs in finally, so callers are notified
        // whether or not the delete succeeded.
        FDbManager!!.execNonQuery("delete from hqcategorys")
      } catch (e: Exception) {

      } finally {

        if (callback != null) {

          callback()

        }

      }

    }

  }

  fun ClearDrawings(cacheType: String, categoryId: Int?, callback: (() -> Unit)?) {

    thread {

      try {

        // A null categoryId clears every drawing with this cache type; otherwise only that
        // category's drawings within it are removed.
        if (categoryId != null) {

          FDbManager!!.delete(HqDrawing::class.java, WhereBuilder.b("categoryfordb", "=", cacheType).and("category", "=", categoryId))

        } else {

          FDbManager!!.delete(HqDrawing::class.java, WhereBuilder.b("categoryfordb", "=", cacheType))

        }

      } catch (e: Exception) {

      } finally {

        if (callback != null) {

          callback()

        }

      }

    }

  }

  fun AddMyCategories(categoryIds: List<Int>) {

    // Each id gets its own thread through AddMyCategory, so the inserts may finish in any order.
    categoryIds.forEach {

      AddMyCategory(it)

    }

  }

  fun AddMyCategory(categoryId: Int) {

    thread {

      try {

        FDbManager!!.saveOrUpdate(HqMyCategory().apply {

          this.categoryId = categoryId

        })

      } catch (e: Exception) {

        e.printStackTrace()

      }

    }

  }

  fun ClearMyCategories(callback: (() -> Unit)?) {

    thread {

      try {

        FDbManager!!.execNonQuery("delete from hqmycategory")

      } catch (e: Exception) {

      } finally {

        if (callback != null) {

          callback()

        }

      }

    }

  }

  fun LoadCategories(callback: ((categories: List<HqCategory>?) -> Unit)?) {

    thread {

      try {

        // With no callback, the query is never run.
        if (callback != null) {

          callback(FDbManager!!.findAll(HqCategory::class.java))

        }

      } catch (e: Exception) {

        if (callback != null) {

          callback(null)

        }

      }

    }

  }

  fun LoadDrawings(cacheType: String, callback: ((drawings: List<HqDrawing>?) -> Unit)?) {

    thread {

      try {

        if (callback != null) {

          // Every drawing row is loaded and filtered in memory; for example, rows tagged with two
          // different cache types come back as just those matching cacheType.
          callback(FDbManager!!.findAll(HqDrawing::class.java).filter {

            it.categoryForDb == cacheType

          })

        }

      } catch (e: Exception) {

        if (callback != null) {

          callback(null)

        }

      }

    }

  }

  fun LoadMyCategories(callback: ((categories: List<Int>) -> Unit)) {

    thread {

      try {

        val result = ArrayList<Int>()

        FDbManager!!.findAll(HqMyCategory::class.java).forEach {

          result.add(it.categoryId)

        }

        callback(result)

      } catch (e: Exception) {

        // Failure yields an empty list, so callers cannot tell an error from an empty table.
        callback(ArrayList<Int>())

      }

    }

  }

  fun LoadUser(callback: (user: HqUser) -> Unit) {

    thread {

      try {

        // Only the first stored user is used; with no rows, the callback is never called.
        val user = FDbManager!!.findAll(HqUser::class.java).firstOrNull()

        if (user != null) {

          callback(user)

        }

      } catch (e: Exception) {
      }

    }

  }

  fun RemoveMyCategory(categoryId: Int) {

    thread {

      try {

        FDbManager!!.delete(HqMyCategory::class.java, WhereBuilder.b("categoryid", "=", categoryId))

      } catch (e: Exception) {

        e.printStackTrace()

      }

    }

  }

  fun RemoveUser(callback: (() -> Unit)? = null) {

    thread {

      try {

        FDbManager!!.execNonQuery("delete from hquser")

      } catch (e: Exception) {

      } finally {

        if (callback != null) {

          callback()

        }

      }

    }

  }

  fun ResetMyCategories(categoryIds: List<Int>) {

    // Adding starts only after the delete thread finishes, so the new ids are not wiped by the
    // clear.
    ClearMyCategories({

      AddMyCategories(categoryIds)

    })

  }

  fun SaveCategory(categories: List<HqCategory>) {

    thread {

      categories.forEach {

        // Each item has its own try, so one failed save does not stop the rest.
        try {

          FDbManager!!.saveOrUpdate(it)

        } catch (e: Exception) {

        }

      }

    }

  }

  fun SaveDrawings(cacheType: String, drawings: List<HqDrawing>) {

    thread {

      drawings.forEach {

        try {

          // The caller's objects are tagged before saving, which is what lets LoadDrawings with
          // the same cacheType find them.
          it.categoryForDb = cacheType

          FDbManager!!.saveOrUpdate(it)

        } catch (e: Exception) {

        }

      }

    }

  }

  fun SaveUser(user: HqUser) {

    thread {

      try {

        FDbManager!!.saveOrUpdate(user)

      } catch (e: Exception) {

      }

    }

  }

  fun UpdateDrawing(drawing: HqDrawing, callback: (() -> Unit)? = null) {

    thread {

      try {

        FDbManager!!.update(drawing)

        // The callback is reached only when the update succeeds, unlike the Clear methods, which
        // always call back.
        if (callback != null) {

          callback()

        }

      } catch (e: Exception) {

      }

    }

  }

}
