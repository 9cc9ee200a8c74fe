/*
 * Holds a note as one metadata object plus ordered pages and resources, and reads and writes it as
 * a zip archive whose entries are note.meta, Resources/<guid> and Pages/<guid>. FromFile and
 * FromStream create the note when they reach note.meta and then attach the page and resource
 * entries that follow to it. Adding or removing pages and resources sets a modified flag, which
 * GetIsModified combines with the pages' and the meta's own flags. Save writes only when that
 * combined flag is set. Before writing, it drops resources that no page references and refreshes
 * the meta's counts and total duration.
 */
package com.melnoto.notecore.bean;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.text.TextUtils;

import com.melnoto.drawingutils.QhBitmapUtils;
import com.melnoto.fileutils.QhFileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class QhSvgNoteFile extends QhSeriableObject {

  private QhNoteMeta FMeta = null;
  /**
   * Page order here is the reading order, the write order in Save and the order that the
   * play-duration arithmetic below walks through.
   */
  private List<QhSvgNotePage> FPages = new ArrayList();
  private List<QhNoteResource> FResources = new ArrayList();
  /**
   * This is the note's own change flag. GetIsModified also ORs in the page and meta flags and
   * stores the result here, so the flag stays set until ResetModified.
   */
  private boolean FIsModified = false;
  /**
   * An empty path means Save() and Save(boolean) return false without writing. The constructor and
   * FromStream leave it empty; FromFile and SetFilePath fill it.
   */
  private String FFilePath = "";
  private boolean FIsNeedToUpdate = false;

  public QhSvgNoteFile(QhNoteMeta meta) {
    this.FMeta = meta;
  }


  /**
   * Returns null when the file does not exist. Any other failure, checked or not, is rethrown
   * unchanged through sneakyThrow instead of being wrapped.
   */
  public static QhSvgNoteFile FromFile(int pageType, String filePath) {
    QhSvgNoteFile noteFile = null;
    try {
      File noteZipFile = new File(filePath);
      if (noteZipFile.exists()) {
        BufferedInputStream bufferedStream =
            new BufferedInputStream(new FileInputStream(noteZipFile));
        ZipInputStream localZipInputStream = new ZipInputStream(bufferedStream);
        // The archive is opened twice. The ZipInputStream walks the entries in stored order, and
        // the ZipFile gives random access to each entry's data.
        ZipFile localZipFile = new ZipFile(noteZipFile);

        for (ZipEntry localZipEntry = localZipInputStream.getNextEntry();
            localZipEntry != null; localZipEntry = localZipInputStream.getNextEntry()) {
          if (localZipEntry.isDirectory()) {
            continue;
          }
          InputStream localInputStream = localZipFile.getInputStream(localZipEntry);

          if (localZipEntry.getName().equals("note.meta")) {
            QhNoteMeta meta = QhNoteMeta.FromStream(localInputStream);
            if (meta != null) {
              noteFile = new QhSvgNoteFile(meta);
            }
          }
          if (localZipEntry.getName().startsWith("Resources/")) {
            // Resource data is read from the sequential stream, which is positioned at this entry.
            // Meta and page data come from the ZipFile stream opened above.
            QhNoteResource localNoteResource = QhNoteResource.FromStream(localZipInputStream);
            if (localNoteResource != null) {
              noteFile.FResources.add(localNoteResource);
            }
            continue;
          }
          if (localZipEntry.getName().startsWith("Pages/")) {
            try {
              QhSvgNotePage localPage =
                  QhSvgNotePage.FromStream(pageType, noteFile, localInputStream);
              if (localPage != null) {
                noteFile.FPages.add(localPage);
              }
            } catch (Exception ex) {
              throw ex;
            }
          }
        }
        localZipInputStream.closeEntry();
        localZipInputStream.close();
        localZipFile.close();
        // The path is set on both the note and its meta, so a later Save() without arguments
        // writes back to the same file.
        noteFile.SetFilePath(filePath);
        noteFile.GetMeta().setLocalFilePath(filePath);
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
    return noteFile;
  }

  /**
   * Reads entries straight from the sequential stream, with no directory check. The stream is
   * closed at the end, but only when no error occurs. Errors are printed, and whatever was built
   * so far is returned, which can be null or a note with only part of its pages. The file path is
   * not set, so Save() will not write until SetFilePath is called.
   */
  public static QhSvgNoteFile FromStream(int pageType, InputStream stream) {
    QhSvgNoteFile noteFile = null;

    try {
      ZipInputStream localZipInputStream = new ZipInputStream(stream);
      QhNoteMeta localNoteMeta;
      for (ZipEntry localZipEntry = localZipInputStream.getNextEntry();
          localZipEntry != null; localZipEntry = localZipInputStream.getNextEntry()) {

        if (localZipEntry.getName().equals("note.meta")) {
          localNoteMeta = QhNoteMeta.FromStream(localZipInputStream);
          if (localNoteMeta != null) {
            noteFile = new QhSvgNoteFile(localNoteMeta);
          }

        }
        if (localZipEntry.getName().startsWith("Pages/")) {
          QhSvgNotePage localPage = QhSvgNotePage.FromStream(pageType, noteFile,
              localZipInputStream);
          if (localPage != null) {
            noteFile.FPages.add(localPage);
          }

          continue;
        }

        if (localZipEntry.getName().startsWith("Resources/")) {
          QhNoteResource localNoteResource = QhNoteResource.FromStream(localZipInputStream);
          if (localNoteResource != null) {
            noteFile.FResources.add(localNoteResource);
          }
        }
      }

      localZipInputStream.close();

    } catch (Exception e) {
      e.printStackTrace();
    }

    return noteFile;
  }

  /**
   * This returns at the first modified page, so it stops early on long notes.
   */
  private boolean GetIsPageModified() {
    Iterator localIterator = this.FPages.iterator();
    while (localIterator.hasNext()) {
      if (((QhSvgNotePage) localIterator.next()).getIsModified()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Reads only note.meta and stops at that entry. A missing file, an unreadable archive or an
   * archive without note.meta all end in the empty catch, so the result is null.
   */
  public static QhNoteMeta GetMeta(String filePath) {
    QhNoteMeta localNoteMeta = null;
    try {
      File localFile = new File(filePath);
      BufferedInputStream localBufferedInputStream =
          new BufferedInputStream(new FileInputStream(localFile));
      ZipInputStream localZipInputStream = new ZipInputStream(localBufferedInputStream);
      for (ZipEntry localZipEntry = localZipInputStream.getNextEntry();
          localZipEntry != null; localZipEntry = localZipInputStream.getNextEntry()) {
        if (localZipEntry.isDirectory()) {
          continue;
        }
        // A fresh ZipFile is opened and closed for every non-directory entry until note.meta is
        // found.
        ZipFile localZipFile = new ZipFile(localFile);
        InputStream localInputStream = localZipFile.getInputStream(localZipEntry);
        if (localZipEntry.getName().equals("note.meta")) {
          localNoteMeta = QhNoteMeta.FromStream(localInputStream);
          localZipFile.close();
          break;
        }
        localZipFile.close();
      }
      localZipInputStream.closeEntry();
      localZipInputStream.close();
      localNoteMeta.setLocalFilePath(filePath);
    } catch (Exception e) {
    }
    return localNoteMeta;

  }

  /**
   * Collects every resource guid that any page names, either as its background image or in its
   * resource list. It then removes each resource whose guid is not in that set.
   */
  private void ProcessResources() {
    List<String> resGuidList = new ArrayList();
    for (QhSvgNotePage page : this.FPages) {
      String bgImageId = page.getBackImageResId();
      if (!TextUtils.isEmpty(bgImageId)) {
        resGuidList.add(bgImageId);
      }
      for (String guid : page.getResIds()) {
        if (!resGuidList.contains(guid)) {
          resGuidList.add(guid);
        }
      }
    }
    // Removals are gathered first and applied afterwards, because removing from FResources while
    // iterating it would throw ConcurrentModificationException.
    List removeResList = new ArrayList();
    for (QhNoteResource resource : this.FResources) {
      if (!resGuidList.contains(resource.getGuid())) {
        removeResList.add(resource);
      }
    }
    for (Object res : removeResList) {
      RemoveRes((QhNoteResource) res);
    }

  }

  /**
   * Writes the whole archive in the order note.meta, Resources/, Pages/. Both readers build pages
   * against the note created from note.meta, so the meta entry must stay first. Nothing is written
   * and false is returned when no page, the meta or this object reports a change; false is also
   * returned when writing fails.
   */
  private boolean Save(String filePath) {
    boolean result = GetIsModified();
    //数据是否改变，改变才会重新写
    if (result) {
      // Pruning happens before the counts are taken, so the resource count in the meta matches
      // what is written.
      ProcessResources();
      this.FMeta.setLocalFilePath(filePath);
      this.FMeta.setPages(GetPageCount());
      this.FMeta.setResourceCount(GetResourceCount());
      this.FMeta.setDuration(getTotalDuration());
      // The version rises once for each successful change check, not once for each write attempt.
      this.FMeta.IncVer();

      // All flags are cleared before writing. This is why the failure branch has to set
      // FIsModified again.
      ResetModified();

      this.FFilePath = filePath;
      File tempFile = new File(this.FFilePath);
      try {
        FileOutputStream fileOutput = new FileOutputStream(tempFile);
        ZipOutputStream zipOutputStream = new ZipOutputStream(fileOutput);
        zipOutputStream.putNextEntry(new ZipEntry("note.meta"));
        zipOutputStream.write(this.FMeta.ToBytes());

        for (QhNoteResource each_resource : this.FResources) {
          byte[] bytes = each_resource.ToBytes();
          zipOutputStream.putNextEntry(new ZipEntry("Resources/" + each_resource.getGuid()));
          zipOutputStream.write(bytes);
        }

        for (QhSvgNotePage each_page : this.FPages) {
          byte[] bytes = each_page.ToBytes();
          zipOutputStream.putNextEntry(new ZipEntry("Pages/" + each_page.getGuid()));
          zipOutputStream.write(bytes);
        }
        zipOutputStream.close();
        fileOutput.close();
      } catch (Exception e) {
        e.printStackTrace();
        // Nothing was written: the note stays modified so the next save writes it again.
        this.FIsModified = true;
        return false;
      }
      result = true;
    }
    return result;
  }


  /**
   * 添加到页集合末尾并保存
   */
  public void AddPage(QhSvgNotePage page) {
    // Duplicates are ignored. Save() runs either way, and it writes only if a path is set and
    // something has changed.
    if (!FPages.contains(page)) {
      FIsModified = true;
      if (FPages.size() > 0) {
        FPages.add(page);
      } else {
        FPages.add(page);                      //添加第一页
      }
    }
    Save();

  }

  /**
   * An index of -1 appends.
   */
  public void AddPage(QhSvgNotePage page, int index) {
    this.FIsModified = true;
    if (index == -1) {
      this.FPages.add(page);
    } else {
      this.FPages.add(index, page);
    }
  }

  /**
   * 添加到页集合中
   *
   * @param afterPage 插入到该页所在位置，为 null 时添加为最后一页
   */
  public void AddPage(QhSvgNotePage page, QhSvgNotePage afterPage) {
    if (!this.FPages.contains(page)) {
      this.FIsModified = true;
      int index = -1;
      if (afterPage != null) {
        // indexOf gives the position afterPage holds now, so the new page goes in front of
        // afterPage, which shifts back one place. If afterPage is not in the list, indexOf returns
        // -1 and the page is appended.
        index = this.FPages.indexOf(afterPage);
      }

      AddPage(page, index);
    }
  }

  /**
   * Returns null and adds nothing when the file does not exist.
   */
  public QhNoteResource AddRes(String filePath) {
    File file = new File(filePath);
    QhNoteResource resource = null;
    if (file.exists()) {

      QhNoteResType resType = QhNoteResType.Other;
      // The extension is lowercased before it is matched against the case labels, which include
      // the dot. For example, "photo.PNG" becomes Image, and an extension not listed becomes
      // Other.
      String extension = QhFileUtils.getExtensionName(filePath).toLowerCase();
      switch (extension) {
        case ".mp3":
        case ".aar":
        case ".wav":
          resType = QhNoteResType.Audio;
          break;
        case ".png":
        case ".jpg":
        case ".bmp":
        case ".gif":
          resType = QhNoteResType.Image;
          break;
        default:
          break;
      }

      resource = new QhNoteResource(resType);
      resource.AddData(file);
      AddRes(resource);

    }
    return resource;
  }


  public void AddRes(QhNoteResource resource) {
    // contains uses equals, so an equal resource is not added twice and the flag stays untouched.
    if (!this.FResources.contains(resource)) {
      this.FIsModified = true;
      this.FResources.add(resource);
    }
  }


  /**
   * The page and resource lists are nulled. Afterwards GetPageCount, GetResourceCount,
   * GetFirstPage and GetLastPage still answer because they check for null; the other members use
   * the lists directly, so the object should not be used again.
   */
  public void Dispose() {

    for (QhSvgNotePage each_page : this.FPages) {
      each_page.Dispose();
    }
    FPages = null;

    for (QhNoteResource each_resource : this.FResources) {
      each_resource.recycleCacheBgBitmap();
    }
    FResources.clear();
    FResources = null;
  }

  public boolean Export(String filePath, ImageFormat imageFormat) {
    return false;
  }


  public String GetFilePath() {
    return this.FFilePath;
  }


  public QhSvgNotePage GetFirstPage() {
    if ((this.FPages != null) && (this.FPages.size() > 0)) {
      return this.FPages.get(0);
    }
    return null;
  }

  public boolean GetIsModified() {
    // The || chain stops at the first true value. Once FIsModified is set, the pages and the meta
    // are not asked again.
    this.FIsModified = this.FIsModified || GetIsPageModified() || FMeta.getIsModified();
    return this.FIsModified;
  }

  public QhSvgNotePage GetLastPage() {
    if ((this.FPages != null) && (this.FPages.size() > 0)) {
      return this.FPages.get(this.FPages.size() - 1);
    }
    return null;
  }


  public int GetLastPageColor() {
    if (this.FPages.size() > 0) {
      return this.FPages.get(this.FPages.size() - 1).getBackColor();
    }
    // With no pages, the default is opaque white.
    return Color.argb(0xff, 0xff, 0xff, 0xff);
  }

  public List<QhSvgNotePage> GetMarkedPages() {
    List localArrayList = new ArrayList();
    Iterator localIterator = this.FPages.iterator();
    while (localIterator.hasNext()) {
      QhSvgNotePage localPage = (QhSvgNotePage) localIterator.next();
      if (localPage.getIsMarked()) {
        localArrayList.add(localPage);
      }
    }
    return localArrayList;
  }

  public QhNoteMeta GetMeta() {
    return this.FMeta;
  }


  /**
   * Returns null if the guid is not found or names the last page.
   */
  public QhSvgNotePage GetNextPage(String guid) {
    QhSvgNotePage nextPage = null;

    for (int i = 0; i < this.FPages.size(); i++) {
      QhSvgNotePage page = this.FPages.get(i);
      if (!page.getGuid().equals(guid)) {
        continue;
      }
      if (i + 1 >= this.FPages.size()) {
        break;
      }
      nextPage = this.FPages.get(i + 1);
      break;
    }

    return nextPage;
  }

  public QhSvgNotePage GetPageByGuid(String guid) {
    Iterator localIterator = this.FPages.iterator();
    while (localIterator.hasNext()) {
      QhSvgNotePage localPage = (QhSvgNotePage) localIterator.next();
      if (localPage.getGuid().equals(guid)) {
        return localPage;
      }
    }
    return null;
  }

  public int GetPageCount() {
    return this.FPages != null ? this.FPages.size() : 0;
  }

  /**
   * Pages are matched by guid, not by identity. An unknown page gives 0, the same as the first
   * page; for example, with pages [A, B], both A and an unknown page return 0.
   */
  public int GetPageIndex(QhSvgNotePage page) {
    int i = 0;
    while (true) {
      if (i >= this.FPages.size()) {
        i = 0;
        break;
      }
      if (this.FPages.get(i).getGuid().equals(page.getGuid())) {
        break;
      }
      i++;
    }

    return i;
  }

  public List<QhSvgNotePage> GetPages() {
    return this.FPages;
  }


  /**
   * Returns null if the guid is not found or names the first page.
   */
  public QhSvgNotePage GetPrevPage(String guid) {
    QhSvgNotePage prevPage = null;
    for (int i = 0; i < this.FPages.size(); i++) {
      QhSvgNotePage page = this.FPages.get(i);
      if (!page.getGuid().equals(guid)) {
        continue;
      }
      if (i - 1 < 0) {
        break;
      }
      prevPage = this.FPages.get(i - 1);
      break;
    }

    return prevPage;
  }


  public QhNoteResource GetResByGuid(String guid) {
    Iterator localIterator = this.FResources.iterator();
    while (localIterator.hasNext()) {
      QhNoteResource localNoteResource = (QhNoteResource) localIterator.next();
      if (localNoteResource.getGuid().equals(guid)) {
        return localNoteResource;
      }
    }
    return null;
  }

  public int GetResourceCount() {
    return this.FResources != null ? this.FResources.size() : 0;
  }

  public List<QhNoteResource> GetResources() {
    return this.FResources;
  }


  public Bitmap GetThumbnail() {
    if (this.FPages.size() > 0) {
      return this.FPages.get(0).getThumbnail();
    }
    return null;
  }


  public boolean HasPageMarked() {
    Iterator localIterator = this.FPages.iterator();
    while (localIterator.hasNext()) {
      if (((QhSvgNotePage) localIterator.next()).getIsMarked()) {
        return true;
      }
    }
    return false;

  }

  /**
   * This is true as soon as any resource has the Audio type, which AddRes(String) gives to .mp3,
   * .aar and .wav files.
   */
  public boolean HasVoiceRes() {
    Iterator localIterator = this.FResources.iterator();
    while (localIterator.hasNext()) {
      if (((QhNoteResource) localIterator.next()).getType() == QhNoteResType.Audio) {
        return true;
      }
    }
    return false;
  }

  public boolean IsFirstPage(QhSvgNotePage page) {
    if (this.FPages.size() > 0) {
      return this.FPages.get(0).getGuid().equals(page.getGuid());
    }
    return false;
  }

  public boolean IsLastPage(QhSvgNotePage page) {
    if (this.FPages.size() > 0) {
      return this.FPages.get(this.FPages.size() - 1).getGuid()
          .equals(page.getGuid());
    }
    return false;
  }

  public boolean IsNeedToUpdate() {
    return this.FIsNeedToUpdate;
  }

  public boolean RemovePage(QhSvgNotePage page) {
    // The flag changes only when the page was actually in the list.
    boolean removed = this.FPages.remove(page);
    if (removed) {
      this.FIsModified = true;
    }
    return removed;
  }

  /**
   * Each page is removed on its own, and the file is saved once at the end.
   */
  public void RemovePages(List<QhSvgNotePage> pages) {
    Iterator localIterator = pages.iterator();
    while (localIterator.hasNext()) {
      QhSvgNotePage localPage = (QhSvgNotePage) localIterator.next();
      RemovePage(localPage);
    }


    Save();
  }

  public boolean RemoveRes(QhNoteResource resource) {
    // The note is marked modified even when the resource was not in the list.
    this.FIsModified = true;
    return this.FResources.remove(resource);
  }

  public void ResetModified() {
    this.FIsModified = false;
    Iterator i = this.FPages.iterator();
    while (i.hasNext()) {
      ((QhSvgNotePage) i.next()).ResetModified();
    }
    this.FMeta.ResetModified();
  }

  public boolean Save() {
    return Save(true);
  }

  /**
   * The thumbnail is written before the change check, so it is refreshed even when the note itself
   * is not written again.
   */
  public boolean Save(boolean isNeedUpdateThumb) {
    boolean result = false;
    if (!TextUtils.isEmpty(this.FFilePath)) {
      if (isNeedUpdateThumb) {
        UpdateThumb();
      }
      result = Save(this.FFilePath);
    }
    return result;
  }

  public void SetFilePath(String filePath) {
    this.FFilePath = filePath;
  }

  public void SetIsNeedToUpdate(boolean isNeedToUpdate) {
    this.FIsNeedToUpdate = isNeedToUpdate;
  }

  public void SetMeta(QhNoteMeta meta) {
    this.FMeta = meta;
  }

  /**
   * Appends to the current list without a duplicate check and without setting the modified flag.
   */
  public void SetResources(List<QhNoteResource> resources) {
    this.FResources.addAll(resources);
  }


  @Override
  public byte[] ToBytes() {
    return null;
  }


  /**
   * Writes the first page's thumbnail next to the note, at the note path with ".jpg" added; for
   * example, "a.note" becomes "a.note.jpg". This is skipped when there are no pages or the bitmap
   * has been recycled.
   */
  public synchronized void UpdateThumb() {
    Bitmap thumbBitMap = GetThumbnail();
    if ((thumbBitMap != null) && (!thumbBitMap.isRecycled())) {
      String thumbPath = GetFilePath() + ".jpg";
      QhBitmapUtils.saveBitmapWithPng(thumbBitMap, new File(thumbPath));
    }
  }

  /**
   * Walks the running total of play durations and returns the first page whose end passes
   * progress. With durations [3000, 2000], progress 2999 gives the first page, 3000 gives the
   * second and 5000 or more gives null.
   */
  public QhSvgNotePage getPageByTotalProgress(int progress) {
    int i = 0;
    QhSvgNotePage localPage = null;
    for (int j = 0; j < this.FPages.size(); j++) {
      localPage = this.FPages.get(j);
      i += localPage.getPlayDuration();
      if (i > progress) {
        return localPage;
      }
    }
    return null;
  }

  /**
   * Gives the offset of progress inside the page it falls in. With durations [3000, 2000] and
   * progress 4000, the running total reaches 5000 on the second page, so the offset is 4000 −
   * (5000 − 2000) = 1000. Progress that lands exactly on a page end, or is beyond the total, gives
   * 0.
   */
  public int getPagePositonByTotalProgress(int progress) {
    int i = 0;
    int j = 0;
    int k = 0;
    QhSvgNotePage localPage = null;
    for (j = 0; j < this.FPages.size(); j++) {
      localPage = this.FPages.get(j);
      i += localPage.getPlayDuration();
      if (i == progress) {
        k = 0;
        break;
      }
      if (i <= progress) {
        continue;
      }
      k = progress - (i - localPage.getPlayDuration());
      break;
    }

    return k;
  }

  /**
   * Sums the durations of the pages before the one with the same guid. If no page matches, this is
   * the total of all pages.
   */
  public int getPlayDurationBeforePage(QhSvgNotePage page) {
    int i = 0;
    Iterator localIterator = GetPages().iterator();
    while (localIterator.hasNext()) {
      QhSvgNotePage localPage = (QhSvgNotePage) localIterator.next();
      if (localPage.getGuid().equals(page.getGuid())) {
        break;
      }
      i += localPage.getPlayDuration();
    }

    return i;
  }

  /**
   * Null entries are skipped here. Save stores this sum as the meta's duration.
   */
  public int getTotalDuration() {
    int i = 0;
    Iterator localIterator = GetPages().iterator();
    while (localIterator.hasNext()) {
      QhSvgNotePage localPage = (QhSvgNotePage) localIterator.next();
      if (localPage != null) {
        i += localPage.getPlayDuration();
      }
    }

    return i;
  }

  // 原样抛出受检异常，无需在方法签名中声明
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // Because of type erasure, this cast is not checked at run time, so the original throwable is
    // thrown as it is. Callers write "throw sneakyThrow(t)" so that the compiler sees the method
    // end in a throw.
    throw (T) thrown;
  }

}
