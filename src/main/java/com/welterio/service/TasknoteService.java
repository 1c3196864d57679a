/*
 * Serves /tasknote by building a new TasknoteDao per request and returning whatever rows or form
 * items it produces. GET handlers draw the request context from the injected fields. The POST
 * handlers take it as parameters, load the trimmed body into the Dao, post, then fetch the
 * modified rows from that same instance. Deletion is exposed through a GET on /{id}/delete.
 * Exceptions become a returned failure result: for any Exception on GET, and only for
 * AuthenticationException or DaoException on POST.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.TasknoteDao;

import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * REST resource under /tasknote. Every handler creates a new TasknoteDao from the current
 * request's URI and headers. A non-authentication failure is answered with the failure message.
 */
@Path("/tasknote")
public class TasknoteService {

	/**
	 * Shared by all instances and written only from the catch-all branches of the GET handlers.
	 */
	static Log logger = LogFactory.getLog(TasknoteService.class);
	@Context
	UriInfo uriInfo;
	@Context 
	HttpHeaders header;
	
	@GET
	@Path("/rows")
	@Produces(MediaType.APPLICATION_XML)
	public Rows getTasknoteRows(){
		Rows rows=null;
				try {
					// Creating the Dao inside the try means an exception from its constructor
					// reaches the same catch blocks as one from getTasknoteRows.
					TasknoteDao tasknoteDao=new TasknoteDao(uriInfo,header);
					rows=tasknoteDao.getTasknoteRows();
				} catch (AuthenticationException e) {
					// This branch prints the stack trace but skips the logger, so authentication
					// failures appear only on standard error.
					rows=new TemplateUtility().getFailedMessage(e.getMessage());
					e.printStackTrace();
				}catch(Exception e){
					// Other exceptions are logged at info level.
					logger.info("Error calling getTasknoteRows()"+e.getMessage());
					rows = new TemplateUtility().getFailedMessage(e.getMessage());
					e.printStackTrace();
				}
		
		return rows;
		
	}
	
	/**
	 * Form handler typed Items, hence getFailedItemMessage in both catches; the log label says
	 * getTasknoteRecord().
	 */
	@GET
	@Path("/form")
	@Produces(MediaType.APPLICATION_XML)
	public Items getTasknoteForm(){
	  Items items=null;
      try {
			TasknoteDao tasknoteDao=new TasknoteDao(uriInfo,header);
			items=tasknoteDao.getTasknoteForm();
		} catch (AuthenticationException e) {
			items=new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		}catch(Exception e){
			logger.info("Error calling getTasknoteRecord()"+e.getMessage());
			items = new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		}
		return items;
		
	}
	
	@GET
	@Path("/{id}/record")
	@Produces(MediaType.APPLICATION_XML)
	public Rows getTasknoteRecord(){
           // Same Dao call as /rows; with no @PathParam declared, the {id} segment is visible to
           // the Dao only through uriInfo.
           Rows rows=null;
			try {
						TasknoteDao tasknoteDao=new TasknoteDao(uriInfo,header);
						rows=tasknoteDao.getTasknoteRows();
					} catch (AuthenticationException e) {
						rows=new TemplateUtility().getFailedMessage(e.getMessage());
						e.printStackTrace();
					}catch(Exception e){
						logger.info("Error calling getTasknoteRecord()"+e.getMessage());
						rows = new TemplateUtility().getFailedMessage(e.getMessage());
						e.printStackTrace();
					}
			return rows;
		
	}
	
	@GET
	@Path("/{id}/update")
	@Produces(MediaType.APPLICATION_XML)
	public Rows getTasknoteUpdate(){
           // No body is read; getTasknoteRowUpdated works from the URI and headers the Dao holds.
           Rows rows=null;
           try {
						TasknoteDao tasknoteDao=new TasknoteDao(uriInfo,header);
						rows=tasknoteDao.getTasknoteRowUpdated();
					} catch (AuthenticationException e) {
						rows=new TemplateUtility().getFailedMessage(e.getMessage());
						e.printStackTrace();
					}catch(Exception e){
						logger.info("Error calling getTasknoteUpdate()"+e.getMessage());
						rows = new TemplateUtility().getFailedMessage(e.getMessage());
						e.printStackTrace();
					}
	      return rows;
	
	}
	
	@GET
	@Path("/filter")
	@Produces(MediaType.APPLICATION_XML)
	public Rows getTasknoteRowsByFilter(){
           // No query parameters are declared, so any filter the Dao applies comes from what it
           // finds in uriInfo or the headers.
           Rows rows=null;
           try {
						TasknoteDao tasknoteDao=new TasknoteDao(uriInfo,header);
						rows=tasknoteDao.getTasknoteByFilter();
					} catch (AuthenticationException e) {
						rows=new TemplateUtility().getFailedMessage(e.getMessage());
						e.printStackTrace();
					}catch(Exception e){
						logger.info("Error calling getTasknoteRowsByFilter()"+e.getMessage());
						rows = new TemplateUtility().getFailedMessage(e.getMessage());
						e.printStackTrace();
					}
           return rows;
	
	}
	
	@GET
	@Path("/{id}/summary")
	@Produces(MediaType.APPLICATION_XML)
	public Rows getTasknoteSummaryRows(){
		Rows rows=null;
				try {
					TasknoteDao tasknoteDao=new TasknoteDao(uriInfo,header);
					rows=tasknoteDao.getTasknoteSummaryRows();
				} catch (AuthenticationException e) {
					rows=new TemplateUtility().getFailedMessage(e.getMessage());
					e.printStackTrace();
				}catch(Exception e){
					// This label matches the /rows handler's, so the log does not distinguish a
					// summary failure from a rows failure.
					logger.info("Error calling getTasknoteRows()"+e.getMessage());
					rows = new TemplateUtility().getFailedMessage(e.getMessage());
					e.printStackTrace();
				}
		
		return rows;
		
	}
	
	/**
	 * Deletion via GET: the handler passes only uriInfo and header, so getTasknoteRowDeleted has
	 * only the URI and headers to work from.
	 */
	@GET
	@Path("/{id}/delete")
	@Produces(MediaType.APPLICATION_XML)
	public Rows getTasknoteRowDeleted(){
           Rows rows=null;
           try {
						TasknoteDao tasknoteDao=new TasknoteDao(uriInfo,header);
						rows=tasknoteDao.getTasknoteRowDeleted();
					} catch (AuthenticationException e) {
						rows=new TemplateUtility().getFailedMessage(e.getMessage());
						e.printStackTrace();
					}catch(Exception e){
						logger.info("Error calling getTasknoteRowDeleted()"+e.getMessage());
						rows = new TemplateUtility().getFailedMessage(e.getMessage());
						e.printStackTrace();
					}
	      return rows;
	
	}
	
	@POST
	@Path("/post")
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	@Produces(MediaType.APPLICATION_XML)
	public Rows postTasknote(@Context UriInfo uriInfo, @Context HttpHeaders headers, @FormParam("body") String bodyMessage){
		Rows rows=null;
		try {
			TasknoteDao tasknoteDao=new TasknoteDao(uriInfo,headers);
			// trim() needs a non-null body field; without one, the NullPointerException is not
			// caught below and propagates out of the handler.
			tasknoteDao.setPostXml(bodyMessage.trim());
			// Posting must follow setPostXml and precede getTasknoteRowModified on this one Dao,
			// since only this instance received the body.
			tasknoteDao.postTasknoteContainer();
			rows=tasknoteDao.getTasknoteRowModified();
		} catch (AuthenticationException e) {
			rows=new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		} catch (DaoException e) {
			// Only AuthenticationException and DaoException are handled; other runtime exceptions
			// are not turned into a failure result.
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
		return rows;
		
	}
	
	/**
	 * Multipart twin of /post: identical steps, but the body is taken from the form part named
	 * body.
	 */
	@POST
	@Path("/formdata")
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	@Produces(MediaType.APPLICATION_XML)
	public Rows postFormDataTasknote(@Context UriInfo uriInfo, @Context HttpHeaders headers, @FormDataParam("body") String bodyMessage){
		Rows rows=null;
		try {
			TasknoteDao tasknoteDao=new TasknoteDao(uriInfo,headers);
			tasknoteDao.setPostXml(bodyMessage.trim());
			tasknoteDao.postTasknoteContainer();
			rows=tasknoteDao.getTasknoteRowModified();
		} catch (AuthenticationException e) {
			rows=new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		} catch (DaoException e) {
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
		return rows;
		
	}
	
}
