/*
 * Judges how the last voice model load ended by combining the process's most recent exit record
 * since startTime with a check of the installed voice pack. The exit reason is weighted into an
 * attempt count. When the installed pack matches expectedFileName, its files are verified against
 * a .sha256 manifest. The outcome is a ServiceState, or null when the pack differs. Depending on
 * that result, the voice file is deleted or appended to, and the pack may be removed. A summary is
 * logged, and a VoiceTask carrying the state is posted to the service's handler.
 */
package app.ime;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.os.Build;

import app.bridge.SystemUiCompat;
import kotlin.Pair;
import kotlin.Result.Failure;
import kotlin.NoWhenBranchMatchedException;
import app.crypto.PackManager;
import app.crypto.UpdateUtils;
import kotlin.ranges.IntRange;
import app.text.StringUtils;

import cn.mivirix.ime.MiviRixImeService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import kotlin.text.Charsets;
import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlin.sequences.SequencesKt;

/**
 * 根据上次加载语音模型时进程的退出原因核对模型文件，并决定之后是否继续自动加载。
 */

public final class VoiceModelChecker implements Runnable {
   public final MiviRixImeService service;
   /**
    * Exit records with a timestamp earlier than this are ignored, so an older exit is never
    * counted against this load.
    */
   public final long startTime;
   /**
    * Incoming attempt count; the exit weight is added and the sum compared against 2.
    */
   public final int retryCount;
   /**
    * Written into the voice file together with the attempt count; a null tag makes the pack count
    * as a different model.
    */
   public final String modelTag;
   public final String expectedFileName;

   public VoiceModelChecker(MiviRixImeService service, long startTime, int retryCount, String modelTag, String expectedFileName){
      this.service = service;
      this.startTime = startTime;
      this.retryCount = retryCount;
      this.modelTag = modelTag;
      this.expectedFileName = expectedFileName;
   }

   @Override
   public final void run() {
      Set routes = MiviRixImeService.routePaths;
      AppServices services = AppServices.INSTANCE;
      PackManager packs = services.getVoicePacks(this.service);
      File packDir = packs.getPackDir("voice-zh-en");

      // This file is removed before any checking, and a failed delete is ignored so the check
      // still runs.
      try {
         ((File)this.service.filesDirProvider.getValue()).delete();
      } catch (Throwable ignored) {
      }

      final Integer exitReason;
      if (Build.VERSION.SDK_INT >= 30) {
         Object result = null;

         try {
            // Any failure here becomes a null reason, including CollectionsKt.last throwing on an
            // empty list. Levels below 30 also get a null reason.
            List reasons = SystemUiCompat.lastExitReason(this.service.getSystemService(ActivityManager.class), this.service.getPackageName());
            Intrinsics.checkNotNullExpressionValue(reasons, "getHistoricalProcessExitReasons(...)");
            ApplicationExitInfo info = (ApplicationExitInfo)CollectionsKt.last(reasons);
            if (info != null) {
               if (info.getTimestamp() < this.startTime) {
                  info = null;
               }

               if (info == null) {
                  result = null;
               } else {
                  result = info.getReason();
               }
            }
         } catch (Throwable e) {
            result = new Failure(e);
         }

         exitReason = (Integer)(result instanceof Failure ? null : result);
      } else {
         exitReason = null;
      }

      // 崩溃计 1 次，原生崩溃计 2 次，原因未知也计 1 次
      int exitWeight;
      if (exitReason != null && exitReason.intValue() != 4) {
         if (exitReason.intValue() == 5) {
            exitWeight = 2;
         } else {
            exitWeight = 0;
         }
      } else {
         exitWeight = 1;
      }

      // Example: retryCount 1 with a native crash (code 5) gives attempts 3; retryCount 1 with any
      // exit code other than 4 or 5 stays 1.
      int attempts = this.retryCount + exitWeight;
      String tag = this.modelTag;
      boolean sameModel;
      if (tag != null && Intrinsics.areEqual(packDir != null ? packDir.getName() : null, this.expectedFileName)) {
         sameModel = true;
      } else {
         sameModel = false;
      }

      // Three-valued result. Null means not checked or the manifest could not be read. FALSE means
      // a malformed line, a name mismatch or a hash mismatch. TRUE means every listed file hashed
      // to its listed value.
      Boolean intact = null;
      if (sameModel) {
         File modelDir = packs.getPackDir("voice-zh-en");
         if (modelDir != null) {
            Object read;

            try {
               read = FilesKt.readLines(new File(modelDir, ".sha256"), Charsets.UTF_8);
            } catch (Throwable e) {
               read = new Failure(e);
            }

            Iterable lines = (List)(read instanceof Failure ? null : read);
            if (lines != null) {
               verify: {
                  ArrayList nonBlank = new ArrayList();
                  for (Object line : lines) {
                     if (!StringsKt.isBlank((String)line)) {
                        nonBlank.add(line);
                     }
                  }

                  // 每行格式：哈希值、两个空格、文件名
                  ArrayList entries = new ArrayList(CollectionsKt.collectionSizeOrDefault(nonBlank, 10));
                  // Splits at the first double space only, so the file name part may itself
                  // contain double spaces; a line without one marks the pack as damaged.
                  for (String line : (ArrayList<String>)nonBlank) {
                     String[] delimiters = new String[]{"  "};
                     Intrinsics.checkNotNullParameter(line, "<this>");
                     String delimiter = delimiters[0];
                     List parts;
                     if (delimiter.length() == 0) {
                        Iterable ranges = SequencesKt.asIterable(StringUtils.splitToSequence(line, delimiters, 2));
                        ArrayList pieces = new ArrayList(CollectionsKt.collectionSizeOrDefault(ranges, 10));
                        parts = pieces;
                        for (Object range : ranges) {
                           pieces.add(StringsKt.substring(line, (IntRange)range));
                        }
                     } else {
                        parts = StringsKt.split(line, new String[]{delimiter}, false, 2);
                     }

                     if (parts.size() != 2) {
                        intact = Boolean.FALSE;
                        break verify;
                     }

                     entries.add(new Pair(parts.get(0), parts.get(1)));
                  }

                  ArrayList listedNames = new ArrayList(CollectionsKt.collectionSizeOrDefault(entries, 10));
                  for (Pair entry : (ArrayList<Pair>)entries) {
                     listedNames.add((String)entry.getSecond());
                  }

                  Set expectedNames = CollectionsKt.toSet(listedNames);
                  Iterable files = PackManager.listContentFiles(modelDir);
                  ArrayList actualNames = new ArrayList(CollectionsKt.collectionSizeOrDefault(files, 10));
                  for (File file : (Iterable<File>)files) {
                     actualNames.add(file.getName());
                  }

                  // Names are compared as sets, so duplicate manifest lines collapse, and an empty
                  // manifest with a directory that has no content files counts as intact.
                  if (!expectedNames.equals(CollectionsKt.toSet(actualNames))) {
                     intact = Boolean.FALSE;
                  } else {
                     boolean allMatch = true;
                     for (Pair entry : (ArrayList<Pair>)entries) {
                        String expectedHash = (String)entry.getFirst();
                        String fileName = (String)entry.getSecond();
                        Object digest;

                        try {
                           Object versions = PackManager.packTypeVersions;
                           digest = UpdateUtils.hashFileSha256(new File(modelDir, fileName));
                        } catch (Throwable e) {
                           digest = new Failure(e);
                        }

                        // A file that cannot be hashed counts as a mismatch.
                        if (digest instanceof Failure) {
                           digest = null;
                        }

                        if (!Intrinsics.areEqual(digest, expectedHash)) {
                           allMatch = false;
                           break;
                        }
                     }

                     intact = allMatch;
                  }
               }
            }
         }
      }

      ServiceState state;
      decide: {
         if (sameModel) {
            boolean crashed;
            if (exitWeight > 0) {
               crashed = true;
            } else {
               crashed = false;
            }

            if (Intrinsics.areEqual(intact, Boolean.FALSE)) {
               state = ServiceState.BROKEN;
               break decide;
            }

            // Here crashed means any positive weight, unknown reasons included. Example:
            // retryCount 1 plus a crash gives attempts 2, which leads to UNSUPPORTED if the files
            // verified and BROKEN if they could not be checked.
            if (crashed && attempts >= 2) {
               if (intact != null) {
                  state = ServiceState.UNSUPPORTED;
                  break decide;
               }

               state = ServiceState.BROKEN;
               break decide;
            }

            state = ServiceState.KILLED;
         } else {
            state = null;
         }
      }

      Throwable failure;
      // A different model only drops the voice file, and BROKEN also deletes the whole pack first.
      // KILLED and UNSUPPORTED append a "tag attempts" line, so the file gains one line per judged
      // load.
      if (state == null) {
         try {
            this.service.getVoiceFile().delete();
         } catch (Throwable e) {
            failure = e;
         }
      } else if (state == ServiceState.BROKEN) {
         packs.deletePack("voice-zh-en");

         try {
            this.service.getVoiceFile().delete();
         } catch (Throwable e) {
            failure = e;
         }
      } else {
         try {
            File voiceFile = this.service.getVoiceFile();
            Intrinsics.checkNotNull(tag);
            FilesKt.appendText(voiceFile, tag + " " + attempts + "\n", Charsets.UTF_8);
         } catch (Throwable e) {
            failure = e;
         }
      }

      // keepLoading depends only on intact, not on state. A BROKEN verdict reached through
      // unverifiable repeated crashes still leaves it true and creates the marker file.
      boolean broken = Intrinsics.areEqual(intact, Boolean.FALSE);
      boolean keepLoading = !broken;
      if (!broken) {
         try {
            ((File)this.service.voiceMarkerProvider.getValue()).createNewFile();
         } catch (Throwable ignored) {
         }
      }

      String reason;
      if (exitReason != null) {
         int code = exitReason.intValue();
         // Labels are keyed by the numeric exit code; codes outside 1..16 are shown as unknown
         // together with the number.
         switch(code) {
            case 1:
               reason = "自己退出";
               break;
            case 2:
               reason = "被信号结束";
               break;
            case 3:
               reason = "内存不足被回收";
               break;
            case 4:
               reason = "崩溃";
               break;
            case 5:
               reason = "原生崩溃";
               break;
            case 6:
               reason = "无响应";
               break;
            case 7:
               reason = "启动失败";
               break;
            case 8:
               reason = "权限变了";
               break;
            case 9:
               reason = "占用资源过多";
               break;
            case 10:
               reason = "被强停";
               break;
            case 11:
               reason = "所在用户被停用";
               break;
            case 12:
               reason = "依赖的进程没了";
               break;
            case 13:
               reason = "被系统结束";
               break;
            case 14:
               reason = "冻结后被结束";
               break;
            case 15:
               reason = "应用状态变了";
               break;
            case 16:
               reason = "应用更新";
               break;
            default:
               reason = "未知(" + code + ")";
               break;
         }

         if (reason == null) {
            reason = "原因不明";
         }
      } else {
         reason = "原因不明";
      }

      String outcome;
      if (state == null) {
         outcome = "当时加载的那版已不在";
      } else if (state == ServiceState.BROKEN) {
         outcome = "文件损坏或没法核对，已删除";
      } else if (state == ServiceState.KILLED) {
         outcome = "文件完好或没法核对，多半是内存不够";
      } else if (state == ServiceState.UNSUPPORTED) {
         outcome = "文件完好，这台手机加载不了，不再自动加载";
      } else {
         throw new NoWhenBranchMatchedException();
      }

      // The attempt count is shown against 2, the count at which crashes lead to UNSUPPORTED or
      // BROKEN.
      EventLogger.log("voice", "上次加载语音模型时进程退出（" + reason + "，累计 " + attempts + "/2）：" + outcome);
      // VoiceTask runs on the thread of the service's handler, carrying the verdict and whether
      // loading continues.
      this.service.getHandler().post(new VoiceTask(this.service, state, keepLoading));
   }
}
